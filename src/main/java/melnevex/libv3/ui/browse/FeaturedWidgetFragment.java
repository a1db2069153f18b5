/*
 * Shows one widget's detail page: its title and cover, a follow button, and a grid of its
 * sub-widgets that grows as the user scrolls to the end. The full constructor copies the data into
 * fields and into the arguments bundle. onCreate restores the fields from that bundle when the
 * fragment was re-created without them. onCreateView inflates the layout, and bindViews wires the
 * views, the grid adapter, scroll paging and the follow click. spiceManager serves the requests of
 * this fragment and its grid items, and is started in onStart and stopped in onStop.
 */
package melnevex.libv3.ui.browse;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import com.bumptech.glide.Glide;
import app.config.AppFeatureFlags;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class FeaturedWidgetFragment extends Fragment {
   /**
    * Argument keys written by the full constructor and read back in onCreate.
    */
   private static final String WIDGETS_KEY = "WIDGETS";
   private static final String WIDGET_KEY = "WIDGET";
   private static final String WIDGET_ID_KEY = "WIDGET_ID";
   private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE";
   private static final String POSITION_KEY = "POSITION";
   private static final String TAB_POSITION_KEY = "TAB_POSITION";
   private WidgetInfo previewWidget;
   private ArrayAdapter<WidgetInfo> widgetAdapter;

   private TextView titleView;
   private ImageView coverImage;
   private RelativeLayout followContainer;
   private GridView gridView;
   private TextView followLabel;
   private View rootView;
   /**
    * One request manager per fragment, shared with the grid item views and the action helper.
    */
   private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

   /**
    * Starts empty so the adapter's getCount works before any data arrives.
    */
   private List<WidgetInfo> widgets = new ArrayList<>();
   private WidgetInfo widget;
   private String widgetId;
   private DisplayImageOptions displayOptions;

   private int contentType;
   private ContentActionHandler helper;

   private int position;

   private boolean followHidden;
   private WidgetActionListener followService;

   /**
    * Set when a paging request starts and cleared by updateWidgets, so scroll events that reach
    * the end while a page is pending do not send duplicate requests.
    */
   private boolean isLoading = false;

   private int tabPosition;
   private ProgressBar progressBar;

   /**
    * Chooses the listener call from the widget's current follow flag, which updateFollowState
    * changes once the result is back, so repeated clicks alternate. followService must be non-null
    * here.
    */
   private void toggleFollow(WidgetInfo widget, int tabPosition) {
      if (widget.getIsFollow()) {
         followService.onWidgetOpened(contentType, position, widget, tabPosition);
      } else {
         followService.onWidgetLongPressed(contentType, position, widget, tabPosition);
      }
   }

   /**
    * Requests up to maxCount sub-widgets starting at offset currentCount. An empty page returns
    * without any update and a failure is ignored. A non-empty page is appended to widgets and
    * shown through updateWidgets.
    */
   private void loadSubWidgets(int currentCount, int maxCount) {
      SpringAndroidSpiceRequest spiceRequest = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetId, currentCount, maxCount);
      spiceManager.execute(spiceRequest, new RequestListener<SubWidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
         }

         public void onRequestSuccess(SubWidgetRequestResult widgetRequestResult) {
            if (widgetRequestResult.getResult().size() == 0) {
               return;
            }
            widgets.addAll(widgetRequestResult.getResult());
            updateWidgets(widgets);
         }
      });
   }

   /**
    * Builds an instance whose arguments hold only the position under "num".
    */
   public static FeaturedWidgetFragment newInstance(int position) {
      FeaturedWidgetFragment fragment = new FeaturedWidgetFragment();
      Bundle args = new Bundle();
      args.putInt("num", position);
      fragment.setArguments(args);

      return fragment;
   }

   /**
    * setBackground exists from API 16 (Jelly Bean); older devices fall back to
    * setBackgroundDrawable.
    */
   private void setBackgroundCompat(View view, Drawable d) {
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         view.setBackground(d);
      } else {
         view.setBackgroundDrawable(d);
      }
   }

   /**
    * Every way of building the fragment, including re-creation by the system, prepares the cover
    * image options here.
    */
   public FeaturedWidgetFragment() {
      displayOptions = ImageOptionsHelper.createOptions(10, ResourceIds.DrawableIds.placeholder_cover);
   }

   /**
    * A null widgets list keeps the empty default list. The values also go into the arguments, from
    * which onCreate sets them and helper up again when the system re-creates the fragment through
    * the no-arg constructor; the follow listener is not kept there.
    */
   public FeaturedWidgetFragment(List<WidgetInfo> widgets, WidgetInfo widget, String widgetId, int contentType, int position, boolean followHidden, WidgetActionListener service,
       int tabPosition) {
      this();

      if (widgets != null) {
         this.widgets = widgets;
      }
      this.widget = widget;
      this.widgetId = widgetId;
      this.contentType = contentType;
      this.position = position;
      this.followHidden = followHidden;
      this.followService = service;
      this.tabPosition = tabPosition;

      helper = new ContentActionHandler(this, spiceManager, contentType);
      Bundle args = new Bundle();
      // The list is copied into a new ArrayList so the bundle always gets a Serializable list,
      // whatever list type was passed in.
      args.putSerializable(WIDGETS_KEY, new ArrayList<>(this.widgets));
      args.putSerializable(WIDGET_KEY, widget);
      args.putString(WIDGET_ID_KEY, widgetId);
      args.putInt(CONTENT_TYPE_KEY, contentType);
      args.putInt(POSITION_KEY, position);
      args.putInt(TAB_POSITION_KEY, tabPosition);
      setArguments(args);
   }

   /**
    * Needs rootView inflated and widget non-null. It runs each time onCreateView runs, so views,
    * adapter and listeners are rebuilt with every new view.
    */
   protected void bindViews() {
      titleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.widget_title);
      coverImage = (ImageView) rootView.findViewById(ResourceIds.ViewIds.widget_cover);
      gridView = (GridView) rootView.findViewById(ResourceIds.ViewIds.widget_grid);
      followContainer = (RelativeLayout) rootView.findViewById(ResourceIds.ViewIds.follow_button);
      followLabel = (TextView) rootView.findViewById(ResourceIds.ViewIds.follow_label);
      progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.follow_progress);

      titleView.setText(widget.getTitle());
      if (widget.getImageUrl() == null) {
         // A missing image URL loads the placeholder drawable instead. thumbnail(0.5F) first shows
         // a half-resolution version while the full image loads.
         Glide.with(AppConfig.getInstance().getContext()).load(ResourceIds.DrawableIds.placeholder_cover).thumbnail(0.5F).into(coverImage);
      } else {
         Glide.with(AppConfig.getInstance().getContext()).load(widget.getImageUrl()).thumbnail(0.5F).into(coverImage);
      }

      // The resource id 0 is never used because getView builds its own item views. getCount and
      // getView read the widgets field, not the adapter's own storage, so the adapter follows
      // whatever list that field holds.
      widgetAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
         @Override public int getCount() {
            return widgets.size();
         }

         @Override public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused and only rebound to the item at this position.
            FeatureBookItemView itemView = (FeatureBookItemView) (convertView == null ? new FeatureBookItemView(getActivity(), spiceManager, helper, contentType) : convertView);
            itemView.setInfo(new WidgetInfoItem(widgets.get(position), contentType));

            return itemView;
         }
      };

      gridView.setAdapter(widgetAdapter);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tapped item's link and passes the whole list, the index and the item's
            // mature-content flag.
            DeepLinkHandler.openWidgets(widgets.get(position).getLinkUrl(), widgets, position, getActivity(), spiceManager, contentType, widgets.get(position).isMatureContent());
         }
      });

      FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {
         @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
         }

         // Requests the next page once the last item is visible. Example: firstVisibleItem 40 plus
         // visibleItemCount 20 gives 60; with totalItemCount 60 these are equal, so a request for
         // offset 60 and up to 60 items is sent. A sum of 0 means nothing is laid out yet, so it
         // is skipped.
         @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int currentCount = firstVisibleItem + visibleItemCount;
            if (currentCount == 0) return;
            if (currentCount != totalItemCount) return;
            if (!isLoading) {
               isLoading = true;
               loadSubWidgets(totalItemCount, 60);
            }
         }
      });

      // Content type 2 on the first tab shows no follow button
      if (contentType == 2 && position == 0) {
         followContainer.setVisibility(View.GONE);
      } else {
         followContainer.setVisibility(View.VISIBLE);
      }

      // Background and label follow the widget's current follow flag.
      if (!AppFeatureFlags.ENABLED) {
         if (widget.getIsFollow()) {
            setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_following));
            followLabel.setText(getResources().getString(ResourceIds.StringIds.following));
         } else {
            setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
            followLabel.setText(getResources().getString(ResourceIds.StringIds.follow));
         }
      } else {
         if (widget.getIsFollow()) {
            setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_following));
            followLabel.setText(getResources().getString(ResourceIds.StringIds.following));
         } else {
            setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
            followLabel.setText(getResources().getString(ResourceIds.StringIds.follow));
         }
      }

      rootView.findViewById(ResourceIds.ViewIds.follow_button).setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // Guests get a toast, and the settings listener's loading state is cleared. Registered
            // users trigger the follow toggle and see the progress indicator until
            // updateFollowState hides it.
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
               Toast.makeText(getActivity(), "Please login first.", Toast.LENGTH_SHORT).show();
               SettingManager.getInstance().getListener().setLoading(false);
            } else {
               toggleFollow(widget, tabPosition);
               progressBar.setVisibility(View.VISIBLE);
            }
         }
      });
   }

   /**
    * Applies the result of a follow change. It sets the button background and label, hides the
    * progress shown by the click handler, and stores the new flag on the widget so the next click
    * goes the other way. It needs the views from bindViews.
    */
   public void updateFollowState(boolean isFollow) {
      if (isFollow) {
         setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_following));
         progressBar.setVisibility(View.INVISIBLE);
         followLabel.setText(getResources().getString(ResourceIds.StringIds.following));
         widget.setIsFollow(isFollow);
      } else {
         setBackgroundCompat(followContainer, getActivity().getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
         progressBar.setVisibility(View.INVISIBLE);
         followLabel.setText(getResources().getString(ResourceIds.StringIds.follow));
         widget.setIsFollow(isFollow);
      }
   }

   /**
    * A null list keeps the current one; loadSubWidgets passes back the same list it appended to.
    * Clearing isLoading here lets the next scroll to the end request another page.
    */
   public void updateWidgets(List<WidgetInfo> widgets) {
      if (widgets != null) {
         this.widgets = widgets;
      }
      widgetAdapter.notifyDataSetChanged();
      isLoading = false;
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The fields are restored only when widget is null, which means the fragment came through
      // the no-arg constructor with arguments written by the full one. An instance built directly
      // already holds these values.
      if (widget == null && getArguments() != null) {
         widgets = (List<WidgetInfo>) getArguments().getSerializable(WIDGETS_KEY);
         widget = (WidgetInfo) getArguments().getSerializable(WIDGET_KEY);
         widgetId = getArguments().getString(WIDGET_ID_KEY);
         contentType = getArguments().getInt(CONTENT_TYPE_KEY);
         position = getArguments().getInt(POSITION_KEY);
         tabPosition = getArguments().getInt(TAB_POSITION_KEY);
         helper = new ContentActionHandler(this, spiceManager, contentType);
      }
   }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_featured_widget, container, false);
      bindViews();
      return rootView;
   }

   @Override public void onStart() {
      super.onStart();
      // Binds the request manager to the activity while the fragment is started; onStop stops it
      // again.
      spiceManager.start(getActivity());
   }

   @Override public void onStop() {
      // Also clears the image loader's memory cache each time the fragment stops.
      spiceManager.shouldStop();
      ImageLoader.getInstance().clearMemoryCache();
      super.onStop();
   }
}
