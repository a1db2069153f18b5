/*
 * Fetches prices for a list of audio product ids from a remote endpoint and returns them as
 * PriceInfo objects. loadPrices builds a RoboSpice POST request and runs it through the
 * SpiceManager given to the constructor. On success it maps each returned PurchasableItem to a
 * PriceInfo, using currencyIndex to turn the currency code into a small index. Results and
 * failures reach the caller only through the PriceCallback passed to loadPrices. createMockPrices
 * builds random PriceInfo entries for the same ids without any network call.
 */
package melnevex.libv3.service.audio;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.payment.PurchasableItem;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemListRequest;
import melnevex.libv3.service.shop.PriceInfo;

@Deprecated
public class AudioPriceLoader {
  /**
   * Appended to the audio API base URL to form the endpoint, giving a URL ending in
   * /api/audio/GetAudioPrice.
   */
  private static final String requestName = "GetAudioPrice";
  //robospice request
  private SpiceManager spiceManager;
  private Context context;

  //callback
  public interface PriceCallback {
    void onPricesLoaded(ArrayList<PriceInfo> prices);

    void onError();
  }

  public AudioPriceLoader(Context context, SpiceManager spiceManager) {
    this.context = context;
    this.spiceManager = spiceManager;
  }

  /**
   * Maps a currency code to an index: THB 0, USD 1, EUR 2, VND 3, PHP 4, and -1 for any other
   * code. A null key throws from the string switch.
   */
  private int currencyIndex(String key) {
    switch (key) {
      case "THB":
        return 0;
      case "USD":
        return 1;
      case "EUR":
        return 2;
      case "VND":
        return 3;
      case "PHP":
        return 4;
      default:
        return -1;
    }

  }

  private ArrayList<PriceInfo> createMockPrices(ArrayList<String> productIds, ArrayList<PriceInfo> prices) {
    Random r = new Random();
    for (String productId : productIds) {
      // nextInt(500) yields a whole number from 0 to 499; for example, 137 gives price 137.0 and
      // text "137 Bath".
      double price = r.nextInt(500 - 0) + 0;
      String priceText = ((int) price) + " Bath";
      byte[] array = new byte[8];
      r.nextBytes(array);
      String purchaseCode = new String(array);

      prices.add(new PriceInfo(productId, 1, "id", "inappId",
          true, "paysbuy", price, priceText, purchaseCode, 0));
    }

    return prices;
  }

  public void loadPrices(final ArrayList<String> productIds, final PriceCallback callback) {
    // A fresh list is created per call and filled only inside the success listener before it is
    // handed to the callback.
    final ArrayList<PriceInfo> prices = new ArrayList<>();
    String newUrl = ServiceUrls.getPaysbuyUrl() + "/api/audio/";
    BaseRestSpiceRequest<PurchasableItemListRequest> request =
        new BaseRestSpiceRequest<PurchasableItemListRequest>(newUrl + requestName, PurchasableItemListRequest.class) {
          @Override
          public PurchasableItemListRequest loadDataFromNetwork() throws Exception {
            Map<String, Object> requestBody = new HashMap<>();

            // The body has a single ProductIds entry holding the ids as an array.
            requestBody.put("ProductIds", productIds.toArray());
            return getCustomHeaderRest().postForObject(getUrl(), requestBody, PurchasableItemListRequest.class);
          }
        };

    spiceManager.execute(request, new RequestListener<PurchasableItemListRequest>() {
      @Override
      public void onRequestFailure(SpiceException spiceException) {
        callback.onError();
      }

      @Override
      public void onRequestSuccess(final PurchasableItemListRequest purchaseItemListRequest) {
        // getData().getList() is read without null checks, so the response must contain data with
        // a list.
        for (PurchasableItem item : purchaseItemListRequest.getData().getList()) {
          PriceInfo tmp = new PriceInfo(item.getProductCode(), currencyIndex(item.getCurrencyCode()), "id", "inappId",
              false, "WEB_TH", item.getPrice(), item.getPriceText(), item.getPurchaseCode(), 0);
          prices.add(tmp);
        }

        callback.onPricesLoaded(prices);
      }
    });
  }
}
