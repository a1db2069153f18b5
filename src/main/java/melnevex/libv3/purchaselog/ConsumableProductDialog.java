/*
 * Shows the product IDs that the billing helper reports for in-app purchases in a list, and
 * consumes the one the user taps. onCreateView inflates the view once, looks up the list and then
 * creates the billing helper. The helper's onResult callback fills the list and installs the tap
 * handler, so the list stays empty until that callback arrives. The helper is disposed in onStop.
 */
package melnevex.libv3.purchaselog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.play.billing.BillingHelper;

public class ConsumableProductDialog extends DialogFragment {

    private View rootView;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private BillingHelper billingClient;

    private void findViews() {
        listView = (ListView) rootView.findViewById(ResourceIds.ViewIds.list_consumable_product);
    }

    private void setupBilling() {
        // The helper is built from the hosting activity, so this must run while the fragment is
        // attached, as it does when called from onCreateView.
        billingClient = new BillingHelper(getActivity(), 0);

        billingClient.setListener(new BillingHelper.BillingCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure(int responseCode) {

            }

            @Override
            public void onResult(int responseCode) {
                // Only the "inapp" bundle is read; a null bundle or a missing item list leaves the
                // list view without an adapter.
                if (billingClient != null && billingClient.getPurchaseBundle("inapp") != null) {
                    Bundle bundle = billingClient.getPurchaseBundle("inapp");
                    ArrayList<String> productIdList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    if (productIdList != null) {
                        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, productIdList);

                        listView.setAdapter(adapter);

                        // click listener to get consume purchase item
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The adapter holds the same strings it was built from, so the
                                // tapped row's text is the product ID passed to consume.
                                String productId = adapter.getItem(position);
                                billingClient.consume(productId, "inapp");
                            }
                        });
                    }

                }
            }

            @Override
            public void onSuccess() {

            }

        });

        // The listener is attached before setup starts so that no callback produced by setup is
        // missed.
        billingClient.setup();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle("Click to set product to be consumable");
        setStyle(STYLE_NORMAL, ResourceIds.StyleIds.ConsumableDialogTheme);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field, so a later call returns it as is and does not create a
        // second billing helper.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_consumable_product, container, false);
            findViews();

            setupBilling();

            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public void onStop() {
        // Releases the billing helper created in setupBilling.
        billingClient.dispose();
        super.onStop();
    }
}
