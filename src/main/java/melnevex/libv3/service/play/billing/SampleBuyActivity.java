/*
 * Test screen that lists six fixed skus and starts an in-app purchase of whichever row is tapped.
 * onCreate sets up BillingHelper without a listener and fills a ListView through SkuListAdapter
 * with a title and sku per row. A click passes that row's sku and REQUEST_CODE to
 * BillingHelper.purchase. Successful store results come back to onActivityResult and are only
 * logged with their product id; nothing is redeemed or consumed.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.support.TaggedLog;
import melnevex.libv3.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleBuyActivity extends Activity {
    public static final String EXTRA_SKU = "buy_sku";
    public static final String EXTRA_WIDGET_ID = "buy_widget_id";
    /**
     * Must match the code checked in onActivityResult; results carrying other codes are ignored.
     */
    public static final int REQUEST_CODE = 1001;
    private BillingHelper billingHelper;
    private String sku;
    private String widgetId;
    /**
     * Never assigned in this class, so BillingHelper receives the int default 0.
     */
    private int buyType;

    public SampleBuyActivity() {
    }


    //== HANDLE PURCHASE RESULT in ACTIVITY RESULT =======
    private void handlePurchaseResult(int requestCode, int resultCode, Intent data){
        // get extra data from purchase response
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        // The purchase data is parsed only to read productId for the log.
        String perchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        try {
            JSONObject jo = new JSONObject(perchaseData);
            String productId = jo.getString("productId");
            TaggedLog.debug("Audio.Billing.Buy", "You have bought the " + productId + ". Excellent!");
        } catch (JSONException e) {
            TaggedLog.debug("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
            e.printStackTrace();
        }
    }

    //== CALLBACK on ACTIVITY RESULT =====================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Results other than RESULT_OK, including cancels, are dropped without any message.
            if (resultCode == RESULT_OK) {
                handlePurchaseResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.F7);

        // No listener is set, so setup outcomes are not observed here. Purchases start only from
        // row clicks.
        billingHelper = new BillingHelper(this, buyType);

        billingHelper.setup();

        List<HashMap<String, String>> skuList = new ArrayList<>();
        // The last four ids are the reserved static test products of in-app billing, which return
        // fixed purchased, canceled, refunded and item-unavailable responses.
        String skus[] = new String[]{"test.audio.book","testaudiobook",
                "android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable"};
        // head[i] is the row title for skus[i]. Both arrays hold six entries, matching the loop
        // bound of 6 below.
        String head[] = new String[]{"simple 1", "simple 2","purchase", "cancel", "refund", "unavailable"};
        // lists holds the map keys and ids holds the matching TextView ids. Key "head" is shown in
        // the first view and "tail" in the second.
        final String lists[] = new String[]{"head", "tail"};
        final int ids[] = new int[]{ResourceIds.ViewIds.Da, ResourceIds.ViewIds.yx};
        HashMap<String, String> item;
        for (int i = 0; i < 6; i++) {
            item = new HashMap<>();
            item.put(lists[0], head[i]);
            item.put(lists[1], skus[i]);
            skuList.add(item);
        }
        TaggedLog.debug("Audio.Billing", "show view ");
        ListView listView = (ListView) findViewById(ResourceIds.ViewIds.Hx);
        // The adapter gets the maps in array order, so a list position is also the index into
        // skus.
        listView.setAdapter(new SkuListAdapter(this, ResourceIds.LayoutIds.E7, skuList, lists, ids));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Intent intent = getIntent();
                    // Tapping the third row (position 2), for example, selects
                    // "android.test.purchased".
                    sku = skus[position];
                    // The widget id comes from the launching intent. Missing extras throw here,
                    // and the catch below ends the activity.
                    widgetId = intent.getExtras().getString(EXTRA_WIDGET_ID);
                    TaggedLog.debug("Audio.Billing", "sku:"+sku+", widget_id:"+widgetId);
                    billingHelper.purchase(sku, REQUEST_CODE, SampleBuyActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The superclass is built with no data, so the row count and row contents come from the items
     * list held here.
     */
    class SkuListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {
        private Context context;
        private List<HashMap<String, String>> items;
        private String keys[];
        private int layoutId;
        private int views[];

        public SkuListAdapter(Context context, int resource, List<HashMap<String, String>> items, String[] keys, int[] views) {
            super(context, resource);
            TaggedLog.debug("Audio", "show list");
            this.context = context;
            layoutId = resource;
            this.items = items;
            this.keys = keys;
            this.views = views;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaggedLog.debug("Audio", "show" + position);
            // Reuses a recycled row view when the ListView supplies one, and inflates layoutId
            // only when there is none.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(layoutId, parent, false);
            }

            HashMap<String, String> map = items.get(position);
            // Sets each view id to the value stored under the key at the same index. keys needs at
            // least as many entries as views, and each id must name a TextView in the row layout.
            for (int index = 0; index < views.length; index++) {
                TextView textView = (TextView) convertView.findViewById(views[index]);
                textView.setText(map.get(keys[index]));
            }

            return convertView;
        }
    }
}
