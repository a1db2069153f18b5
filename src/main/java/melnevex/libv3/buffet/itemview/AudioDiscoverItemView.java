/*
 * Discover item view specialised for audio content: a play button triggers the subclass's item
 * action for audio items, and its icon shows play or stop according to the item's active-sample
 * flag. After each setInfo, onInfoSet syncs that icon and routes actions from the newly created
 * BuffetActionHelper to the abstract onItemClick.
 */
package melnevex.libv3.buffet.itemview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.buffet.custom.BuffetActionHelper;
import melnevex.libv3.ResourceIds;

public abstract class AudioDiscoverItemView extends DiscoverItemView
{
    /**
     * The superclass constructor calls initViews before this class's field initializers run, so
     * initViews must not rely on fields such as the sample runnables.
     */
    public AudioDiscoverItemView(Context context, int itemType, Activity activity)
    {
        super(activity, itemType);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        views.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click acts only once a quick action listener is set and the item is audio;
                // otherwise it is ignored.
                if(quickActionListener != null)
                {
                    if(itemType == ContentType.AUDIO.getIntValue())
                    {
                        onItemClick(magazine);
                    }
                }
            }
        });
        views.playButton.setImageResource(ResourceIds.DrawableIds.ic_sample_play);
        views.playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInfoSet()
    {
        super.onInfoSet();
        updateSampleState();
        // buffetHelper is replaced on every setInfo, so its action listener has to be bound again
        // each time.
        bindSampleListener();
    }

    public abstract void onItemClick(MagazineInfo info);

    /**
     * The runnables write back the flag value the item already has and switch the icon to stop for
     * an active sample and play otherwise. Non-audio items and a null magazine are left untouched.
     */
    private void updateSampleState()
    {
        if(itemType == ContentType.AUDIO.getIntValue())
        {
            if(magazine != null)
            {
                if(magazine.isActivePlaySample())
                {
                    startSampleRunnable.run();
                }
                else
                {
                    stopSampleRunnable.run();
                }
            }
        }
    }

    private Runnable stopSampleRunnable = new Runnable() {
        @Override
        public void run() {
            magazine.setIsActivePlaySample(false);
            views.playButton.setImageResource(ResourceIds.DrawableIds.ic_sample_play);
        }
    };

    private Runnable startSampleRunnable = new Runnable() {
        @Override
        public void run() {
            magazine.setIsActivePlaySample(true);
            views.playButton.setImageResource(ResourceIds.DrawableIds.ic_sample_stop);
        }
    };

    private void bindSampleListener()
    {
        buffetHelper.setOnActionListener(new BuffetActionHelper.OnActionListener()
        {
            @Override
            public void onAction(String magazineId, MagazineInfo info)
            {
                onItemClick(info);
            }
        });
    }
}
