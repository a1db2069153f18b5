/*
 * API response whose payload is a ListMetaMagazineInfo; MetaMagazineJsonRequest returns it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MetaMagazineCore extends ApiResponse<ListMetaMagazineInfo>
{

}
