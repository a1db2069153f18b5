/*
 * Concrete ResponseEnvelope of MagazineDetailInfo; MagazineDetailInfoRequest deserializes
 * responses into it.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class MagazineDetailInfoResult extends ResponseEnvelope<MagazineDetailInfo> {
}
