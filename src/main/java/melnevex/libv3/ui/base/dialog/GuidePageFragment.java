/*
 * Inflates one guide page from an index and a layout type. Both constructors that take values also
 * store them in the arguments, and onCreate reads them back, so the arguments decide what a
 * re-created page shows. onCreateView inflates by type and index, then fills in images and strings
 * through populatePage for indices 0 to 2, or wires the buttons through bindButtons for index 3.
 * Every page root forwards taps to clickListener, which the guide dialog uses to move to the next
 * page.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener2.PlaybackCallback;

/**
 * A single guide page: indices 0 to 2 are the image and text pages, and index 3 is the redeem page
 * with buttons. The constructors keep the index and layout type in the arguments, so the system can
 * re-create the page; the listeners are not kept.
 */
public class GuidePageFragment extends Fragment {
  private static final String KEY_PAGE_INDEX = "page_index";
  private static final String KEY_LAYOUT_TYPE = "layout_type";
  private View              rootView;
  private int               layoutType  = Configuration.ORIENTATION_PORTRAIT;
  private int               pageIndex;
  /**
   * Indexed by pageIndex in populatePage, so only 0 to 2 are valid there; index 3 never reaches
   * that method.
   */
  private int[]             imageResIds = new int[] {
      ResourceIds.DrawableIds.guideImagePage0, ResourceIds.DrawableIds.guideImagePage1,
      ResourceIds.DrawableIds.guideImagePage2
  };
  /**
   * Both listeners may be null, because the two-argument constructor sets neither; bindButtons
   * checks actionListener before each call.
   */
  private View.OnClickListener clickListener;
  private PlaybackCallback     actionListener;

  /**
   * Used when the system re-creates the fragment; the system then restores the saved arguments
   * that onCreate reads.
   */
  public GuidePageFragment() {
  }

  public GuidePageFragment(int pageIndex, int layoutType) {
    this.pageIndex = pageIndex;
    this.layoutType = layoutType;
    Bundle args = new Bundle();
    args.putInt(KEY_PAGE_INDEX, pageIndex);
    args.putInt(KEY_LAYOUT_TYPE, layoutType);
    setArguments(args);
  }

  public GuidePageFragment(int pageIndex, int layoutType, PlaybackCallback actionListener,
      View.OnClickListener clickListener) {
    this.actionListener = actionListener;
    this.pageIndex = pageIndex;
    this.layoutType = layoutType;
    this.clickListener = clickListener;
    Bundle args = new Bundle();
    args.putInt(KEY_PAGE_INDEX, pageIndex);
    args.putInt(KEY_LAYOUT_TYPE, layoutType);
    setArguments(args);
  }

  /**
   * Requires rootView to be the redeem layout: the later text calls onPause and the redeem button
   * calls onFinish.
   */
  private void bindButtons() {
    Button redeemButton = (Button) rootView.findViewById(ResourceIds.ViewIds.redeemButton);
    TextView noButton = (TextView) rootView.findViewById(ResourceIds.ViewIds.laterText);
    noButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (actionListener != null) {
          actionListener.onPause();
        }
      }
    });
    redeemButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (actionListener != null) {
          actionListener.onFinish();
        }
      }
    });
  }

  /**
   * Each branch sets the visibility of all three box images itself, so no page depends on another
   * page's state. Page 0 hides all three, page 1 shows the bottom and top-left boxes, and page 2
   * shows the bottom and top-right boxes.
   */
  private void populatePage(int pageIndex) {
    TextView titleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.guideTitle);
    TextView subTitleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.guideSubtitle);
    TextView detailView = (TextView) rootView.findViewById(ResourceIds.ViewIds.guideDetail);
    ImageView image = (ImageView) rootView.findViewById(ResourceIds.ViewIds.guideImage);
    ImageView smallImage = (ImageView) rootView.findViewById(ResourceIds.ViewIds.guideSmallImage);
    ImageView boxTopLeft = (ImageView) rootView.findViewById(ResourceIds.ViewIds.guideBoxTopLeft);
    ImageView boxTopRight = (ImageView) rootView.findViewById(ResourceIds.ViewIds.guideBoxTopRight);
    ImageView boxBottom = (ImageView) rootView.findViewById(ResourceIds.ViewIds.guideBoxBottom);

    // Throws for an index of 3 or more, so only the image pages may call this.
    image.setImageResource(imageResIds[pageIndex]);
    if (pageIndex == 0) {
      boxTopLeft.setVisibility(View.GONE);
      boxTopRight.setVisibility(View.GONE);
      boxBottom.setVisibility(View.GONE);
      titleView.setText(getResources().getString(ResourceIds.StringIds.guideTitlePage0));
      subTitleView.setText(getResources().getString(ResourceIds.StringIds.guideSubtitlePage0));
      detailView.setText(getResources().getString(ResourceIds.StringIds.guideDetailPage0));
      smallImage.setImageResource(ResourceIds.DrawableIds.guideSmallImagePage0);
    } else if (pageIndex == 1) {
      boxBottom.setVisibility(View.VISIBLE);
      boxTopLeft.setVisibility(View.VISIBLE);
      boxTopRight.setVisibility(View.GONE);
      boxBottom.setImageResource(ResourceIds.DrawableIds.guideBottomImagePage1);
      titleView.setText(getResources().getString(ResourceIds.StringIds.guideTitlePage1));
      subTitleView.setText(getResources().getString(ResourceIds.StringIds.guideSubtitlePage1));
      detailView.setText(getResources().getString(ResourceIds.StringIds.guideDetailPage1));
      smallImage.setImageResource(ResourceIds.DrawableIds.guideSmallImagePage1);
    } else if (pageIndex == 2) {
      boxBottom.setVisibility(View.VISIBLE);
      boxTopLeft.setVisibility(View.GONE);
      boxTopRight.setVisibility(View.VISIBLE);
      boxBottom.setImageResource(ResourceIds.DrawableIds.guideBottomImagePage2);
      // Page 2 reuses the small image from page 0.
      smallImage.setImageResource(ResourceIds.DrawableIds.guideSmallImagePage0);
      titleView.setText(getResources().getString(ResourceIds.StringIds.guideTitlePage2));
      // Built as HTML: the plain subtitle, then a line break, then the second string in bold.
      subTitleView.setText(Html.fromHtml(getResources().getString(ResourceIds.StringIds.guideSubtitlePage2)
          + "<br/>"
          + "<b>"
          + getResources().getString(ResourceIds.StringIds.guideSubtitleBoldPage2) + "</b>"));
      detailView.setText(getResources().getString(ResourceIds.StringIds.guideDetailPage2));
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments take precedence over the constructor's fields, so a page re-created from its
    // arguments matches the original.
    pageIndex = getArguments().getInt(KEY_PAGE_INDEX);
    layoutType = getArguments().getInt(KEY_LAYOUT_TYPE);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // In portrait, indices 0 to 2 share one layout and differ only in the content populatePage
    // sets, while index 3 uses the redeem layout.
    if (layoutType == Configuration.ORIENTATION_PORTRAIT) {
      switch (pageIndex) {
        case 0: {
          rootView = inflater.inflate(ResourceIds.LayoutIds.guidePage, container, false);
          populatePage(0);
        }
        break;
        case 1: {
          rootView = inflater.inflate(ResourceIds.LayoutIds.guidePage, container, false);
          populatePage(1);
        }
        break;
        case 2: {
          rootView = inflater.inflate(ResourceIds.LayoutIds.guidePage, container, false);
          populatePage(2);
        }
        break;
        case 3: {
          rootView = inflater.inflate(ResourceIds.LayoutIds.guideRedeemPage, container, false);
          bindButtons();
        }
        break;
      }
    } else {
      // Landscape uses one layout for every index, with no content filled in and no buttons bound.
      rootView = inflater.inflate(ResourceIds.LayoutIds.guidePageLandscape, container, false);
    }
    // Set on every page, so a tap anywhere on the page reaches the host's listener.
    rootView.setOnClickListener(clickListener);
    return rootView;
  }
}
