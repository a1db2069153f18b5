/*
 * Builds an Intent aimed at an Activity class, created against the application context, through
 * chained flag and extra setters that each return this. The finished intent is then started
 * through AppContext.startActivity or, for a result, from an Activity the caller supplies.
 */
package builder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static base.ApplicationHolder.getContext;
import static context.AppContext.startActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentBuilder {

    final Intent intent;

    public <C extends Activity> IntentBuilder(@NonNull Class<C> cls) {
        // ApplicationHolder must already be initialized, since getContext throws otherwise.
        intent = new Intent(getContext(), cls);
    }

    public IntentBuilder addFlags(int add) {
        intent.addFlags(add);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public IntentBuilder removeExtra(@NonNull String key) {
        intent.removeExtra(key);
        return this;
    }

    public IntentBuilder putParcelableExtra(@NonNull String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public <T extends Serializable> IntentBuilder putSerializableExtra(@NonNull String key, T value) {
        intent.putExtra(key, value);
        return this;
    }

    public <T extends Parcelable> IntentBuilder putParcelableArrayListExtra(@NonNull String key, ArrayList<T> values) {
        intent.putExtra(key, values);
        return this;
    }

    public IntentBuilder putParcelableArrayExtra(@NonNull String key, Parcelable[] values) {
        intent.putExtra(key, values);
        return this;
    }

    /**
     * Replaces every flag, so flags added earlier with addFlags are lost. Call addFlags after this
     * to keep both.
     */
    public IntentBuilder setFlags(int flags) {
        intent.setFlags(flags);
        return this;
    }

    public void start() {
        // AppContext.startActivity adds FLAG_ACTIVITY_NEW_TASK to this same intent, so the flag
        // stays set if the builder is reused.
        startActivity(intent);
    }

    public void startActivityForResult(@NonNull Activity activity, int requestCode) {
        // Starts from the given Activity, so no NEW_TASK flag is added and the result returns to
        // that Activity.
        activity.startActivityForResult(intent, requestCode);
    }

    @TargetApi(16)
    public void startActivityForResult(@NonNull Activity activity, int requestCode, @Nullable Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

}
