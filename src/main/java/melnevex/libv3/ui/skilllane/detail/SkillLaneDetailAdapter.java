package melnevex.libv3.ui.skilllane.detail;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.purchase.options.content.SkillLaneContentInfo;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.purchase.PurchaseHelper;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * Adapter for a single-row detail screen of one SkillLane item. Its base class is DataBinder, built over
 * the data source DataBindAdapter. The row draws nothing until setSkillLane supplies the item.
 */
public class SkillLaneDetailAdapter extends DataBinder<SkillLaneDetailAdapter.ViewHolder> {

    /**
     * Set only by setSkillLane and null until then, so bindViewHolder draws nothing and
     * checkPurchased does nothing before that call.
     */
    SkillLaneInfoServiceV4 skillLane;
    /**
     * Host screen, used for strings, dialogs, the fragment manager and finishing the screen.
     */
    FragmentActivity activity;
    /**
     * True once the user can open the item, for any corporate account or when the issue is
     * readable, and it decides the button text and the tap path.
     */
    boolean purchased;
    private SpiceManager spiceManager;
    /**
     * Holds at most one loading dialog, because showDialog dismisses the old one before it makes a
     * new one.
     */
    private AutoDismissDialog progressDialog;

    public SkillLaneDetailAdapter(DataBindAdapter dataSource, FragmentActivity activity, SpiceManager spiceManager) {
        super(dataSource);
        this.activity = activity;
        this.spiceManager = spiceManager;
        // skillLane is still null here, so this call leaves purchased false.
        checkPurchased(skillLane);
    }

    /**
     * Claims a free item through PurchaseHelper behind a loading dialog, then refreshes purchased
     * and the button for the given row.
     */
    final void purchase(ViewHolder holder) {
        showDialog();
        new PurchaseHelper(activity, spiceManager, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                dismissDialog();
                checkPurchased(skillLane);
                updateButtonText(holder);
                // Taps the button again, and BuyClickListener now sees purchased true and opens
                // the item.
                holder.buyButton.callOnClick();
            }

            @Override
            public void onError(PurchaseHelper.PurchaseError purchaseError) {
                dismissDialog();
                switch (purchaseError) {
                    case NO_PRICE:
                        DialogUtils.showToast(activity, "There's no price for this book", 1);
                        break;
                    case UNAUTHORIZED:
                        SettingManager.getInstance().getListener().setLoading(false);
                        break;
                    // Treated like success: the flag is refreshed and the re-tap opens the item.
                    case ALREADY_PURCHASE:
                        checkPurchased(skillLane);
                        updateButtonText(holder);
                        holder.buyButton.callOnClick();
                        break;
                    default:
                        break;
                }
            }
        }).loadOptionsAndPurchase(new SkillLaneContentInfo(skillLane), ContentType.SKILLLANE);
    }

    /**
     * Sets purchased from the session and does nothing on a null item. Any exception during the
     * lookup is caught and leaves the earlier value in place.
     */
    final void checkPurchased(SkillLaneInfoServiceV4 skillLane) {
        if (skillLane != null) {
            try {
                // A corporate account counts as purchased for every item, with no per-item check.
                if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                    purchased = true;
                } else {
                    purchased = LibraryUtils.getInstance2().isIssueReadable(activity, ContentType.SKILLLANE.getIntValue(),
                            skillLane.getId());
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isDialogShowing()) {
                progressDialog.dismissDialog();
            }
        }
    }

    /**
     * Picks the label in priority order: open if purchased, free-get if free, else the price
     * between the prefix and suffix strings.
     */
    final void updateButtonText(ViewHolder holder) {
        if (purchased) {
            holder.buyButton.setText(activity.getString(R.string.skilllane_open));
        } else if (skillLane.isFree()) {
            holder.buyButton.setText(activity.getString(R.string.skilllane_get_free));
        } else {
            // If the prefix were "฿" and the suffix empty, a price of 99 would give "฿99", with
            // the price joined as getPrice's string form.
            String buyButtonText = activity.getString(R.string.skilllane_price_prefix)
                    + skillLane.getPrice()
                    + activity.getString(R.string.skilllane_price_suffix);
            holder.buyButton.setText(buyButtonText);
        }
    }

    /**
     * Closes any earlier dialog first so a second purchase does not leave an orphaned one on
     * screen.
     */
    private void showDialog() {
        dismissDialog();
        progressDialog = new AutoDismissDialog(activity);
        progressDialog.show(false, activity.getString(R.string.loading));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // Guards against binding before setSkillLane has supplied the item.
        if (skillLane == null)
            return;
        String name = skillLane.getName();
        // Turns a null name into an empty title.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        holder.title.setText(name);
        // Colours the expander label with a fixed blue and prefixes the localized read-more text
        // with a plus sign.
        holder.description.setEllipsisColor(Color.parseColor("#3498db"));
        holder.description.setEllipsis("+ "
                + holder.description.getContext().getResources().getString(R.string.read_more));

        // The description is HTML and renders as styled text.
        holder.description.setText(Html.fromHtml(skillLane.getDescription()));
        updateButtonText(holder);
        // A new listener on each bind, bound to this holder so later updates reach the right
        // button.
        holder.buyButton.setOnClickListener(new BuyClickListener(this, holder));
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.skilllane_detail_item, parent, false);
        return new ViewHolder(v);
    }

    public void setSkillLane(SkillLaneInfoServiceV4 skillLane) {
        this.skillLane = skillLane;
        // Recomputes purchased for the new item, but the row only reflects it at its next bind.
        checkPurchased(skillLane);
    }

    @Override
    public int getItemCount() {
        // Always one row, the detail card itself.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ExpandableTextView description;
        private TextView title;
        private Button buyButton;

        public ViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.skilllane_description);
            title = itemView.findViewById(R.id.skilllane_title);
            buyButton = itemView.findViewById(R.id.buy_button);
        }
    }
}
