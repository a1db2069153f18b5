package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import f.x.a.f.a_2;

/**
 * Glide-based implementation of [a_2].
 */
public class GlideImageLoader implements a_2 {

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void b(Context context, int w, int h, ImageView imageView, Uri url) {
        f.d.a.l_2.K(context).A(url).I(imageView);
    }

    @Override
    public void c(Context context, int w, Drawable error, ImageView imageView, Uri url) {
        // Only the c and e variants add the extra e() step to the request chain.
        f.d.a.l_2.K(context).A(url).e().I(imageView);
    }

    @Override
    public void d(Context context, int w, int h, ImageView imageView, Uri url) {
        f.d.a.l_2.K(context).A(url).I(imageView);
    }

    @Override
    public void e(Context context, int w, Drawable error, ImageView imageView, Uri url) {
        f.d.a.l_2.K(context).A(url).e().I(imageView);
    }
}
