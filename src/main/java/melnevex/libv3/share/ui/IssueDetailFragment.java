/*
 * Shows four clickable info lines for a detail item: author, publisher, and primary and secondary
 * rank categories. Tapping a line while online opens a GenericWidgetFragment dialog with that
 * line's link. The item and content type arrive through newInstance, are stored in the arguments
 * and read back in onCreate. onViewCreated finds the text views, then onActivityCreated fills them
 * and wires the clicks, so the views exist before they are filled. prepareTexts strips marks from
 * the raw texts and numbers identical pairs so the lines read differently.
 */
package melnevex.libv3.share.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.freemium.sort.GenericWidgetFragment;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * A simple {@link Fragment} subclass. Use the {@link IssueDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IssueDetailFragment extends BaseAnalyticsFragment {
  private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
  private TextView titleView;
  private TextView authorView;
  private TextView issueView;
  private TextView pageView;
  private static final String SHARE_INFO_KEY = "SHARE_INFO";
  private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE";
  /**
   * Besides filling the views, this item supplies the issue name that showShareDialog passes along
   * with the tapped link.
   */
  private DetailItem shareInfo;
  private ContentType contentType;

  /**
   * Display texts computed by prepareTexts and then written to the views by bindInfo.
   */
  private String authorText;
  private String titleText;
  private String issueText;
  private String pageText;

  public IssueDetailFragment() {
    // Required empty public constructor
  }

  /**
   * The dialog goes to the child fragment manager with an empty tag, together with the link, this
   * item's issue name and the content type.
   */
  private void showShareDialog(String string) {
    GenericWidgetFragment dialog = GenericWidgetFragment.newInstance(string, shareInfo.getIssueName(), contentType);
    dialog.show(getChildFragmentManager(), "");
  }

  private void bindInfo(DetailItem shareInfo) {

    prepareTexts(shareInfo);

    authorView.setText(authorText);
    issueView.setText(issueText);
    pageView.setText(pageText);
    titleView.setText(titleText);
  }

  private void prepareTexts(DetailItem shareInfo) {
    // Every # is removed from the author and publisher names, so "#Jane" becomes "Jane".
    if (shareInfo.getAuthor().contains("#")) {
      String string = shareInfo.getAuthor().replace("#", "");
      authorText = string;
    } else {
      authorText = shareInfo.getAuthor();
    }

    if (shareInfo.getPublisherName().contains("#")) {
      String string = shareInfo.getPublisherName().replace("#", "");
      titleText = string;
    } else {
      titleText = shareInfo.getPublisherName();
    }

    // Rank texts drop their first word and any "in " before the category name
    if (shareInfo.getPrimaryRankText().contains("#")) {
      // For "#3 in Fiction" the words are ["#3","in","Fiction"], giving "in Fiction" and then
      // "Fiction". Fewer than two words makes words[1] throw.
      String[] words = shareInfo.getPrimaryRankText().split(" ");
      String categoryText = words[1];
      // The loop appends the third word through the last, so categoryText ends up as every word
      // after the first, joined by single spaces.
      for (int i = 1; i < words.length - 1; i++) {
        categoryText += " " + words[i + 1];
      }
      // Every occurrence of "in " is removed, not only the first, so "#3 in Books in Print"
      // becomes "Books Print".
      categoryText = categoryText.replace("in ", "");
      issueText = categoryText;
    } else {
      issueText = shareInfo.getPrimaryRankText();
    }

    // The secondary rank text gets the same treatment to produce the page line.
    if (shareInfo.getSecondaryRankText().contains("#")) {
      String[] words = shareInfo.getSecondaryRankText().split(" ");
      String categoryText = words[1];
      for (int i = 1; i < words.length - 1; i++) {
        categoryText += " " + words[i + 1];
      }
      categoryText = categoryText.replace("in ", "");
      pageText = categoryText;
    } else {
      pageText = shareInfo.getSecondaryRankText();
    }

    // When both rank lines come out equal, as with "Fiction" twice, they become "#1 Fiction" and
    // "#2 Fiction". The author and publisher pair below follows the same rule.
    if (issueText.equals(pageText)) {
      issueText = "#1 " + issueText;

      pageText = "#2 " + pageText;
    }

    if (authorText.equals(titleText)) {
      authorText = "#1 " + authorText;

      titleText = "#2 " + titleText;
    }
  }

  private void setClickListeners(final DetailItem shareInfo) {

    // A line is hidden when its link or its name is empty. Otherwise a tap opens the dialog only
    // if ensureOnline passes.
    if (TextUtils.isEmpty(shareInfo.getPrimaryCategoryLink()) || TextUtils.isEmpty(shareInfo.getPrimaryCategoryName())) {
      issueView.setVisibility(View.GONE);
    } else {
      issueView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (LibraryUtils.ensureOnline(getActivity())) {
            showShareDialog(shareInfo.getPrimaryCategoryLink());
          }
        }
      });
    }

    if (TextUtils.isEmpty(shareInfo.getSecondaryCategoryLink()) || TextUtils.isEmpty(shareInfo.getSecondaryCategoryName())) {
      pageView.setVisibility(View.GONE);
    } else {
      pageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (LibraryUtils.ensureOnline(getActivity())) {
            showShareDialog(shareInfo.getSecondaryCategoryLink());
          }
        }
      });
    }

    // The publisher line is checked against getPublisherName, the same source that titleText came
    // from.
    if (TextUtils.isEmpty(shareInfo.getPublisherLinkUrl()) || TextUtils.isEmpty(shareInfo.getPublisherName())) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (LibraryUtils.ensureOnline(getActivity())) {
            showShareDialog(shareInfo.getPublisherLinkUrl());
          }
        }
      });
    }

    if (TextUtils.isEmpty(shareInfo.getAuthorLink()) || TextUtils.isEmpty(shareInfo.getAuthor())) {
      authorView.setVisibility(View.GONE);
    } else {
      authorView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (LibraryUtils.ensureOnline(getActivity())) {
            showShareDialog(shareInfo.getAuthorLink());
          }
        }
      });
    }
  }

  private void findViews(View root) {
    authorView = (TextView) root.findViewById(ResourceIds.ViewIds.author_view);
    issueView = (TextView) root.findViewById(ResourceIds.ViewIds.issue_view);
    pageView = (TextView) root.findViewById(ResourceIds.ViewIds.page_view);
    titleView = (TextView) root.findViewById(ResourceIds.ViewIds.title_view);
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   */
  public static IssueDetailFragment newInstance(DetailItem info, ContentType contentType) {
    IssueDetailFragment fragment = new IssueDetailFragment();
    fragment.initArgs(info, contentType);
    return fragment;
  }

  /**
   * Arguments are kept in the fragment's arguments as well, which onCreate reads back when the
   * fragment is re-created.
   */
  private void initArgs(DetailItem info, ContentType contentType) {
    // The fields are set here as well, and onCreate then sets them again from the arguments.
    this.shareInfo = info;
    this.contentType = contentType;
    Bundle args = new Bundle();
    args.putSerializable(SHARE_INFO_KEY, info);
    args.putSerializable(CONTENT_TYPE_KEY, contentType);
    setArguments(args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads back what initArgs stored. A fragment created without newInstance has no arguments,
    // and this dereference then throws.
    shareInfo = (DetailItem) getArguments().getSerializable(SHARE_INFO_KEY);
    contentType = (ContentType) getArguments().getSerializable(CONTENT_TYPE_KEY);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // This runs after onViewCreated has found the views, so bindInfo and the click setup write to
    // real views.
    bindInfo(shareInfo);
    setClickListeners(shareInfo);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(ResourceIds.LayoutIds.issue_detail, container, false);
  }

  @Override
  protected void onRootLayoutCreated() {

  }

  @Override
  protected String getScreenName() {
    return null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The isStarted checks keep onStart and onStop from starting or stopping the manager twice.
    if (!spiceManager.isStarted()) {
      spiceManager.start(getActivity());
    }
  }

  @Override
  public void onStop() {
    if (spiceManager.isStarted()) {
      spiceManager.shouldStop();
    }
    super.onStop();
  }

  @Override
  public void update(Observable observable, Object data) {
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Only finds the views here; filling them waits until onActivityCreated.
    findViews(view);
  }
}
