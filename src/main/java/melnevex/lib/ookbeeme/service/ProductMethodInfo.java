/*
 * Serializable pair of product id and method code, filled from JSON keys of the same names and
 * read through getters.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ProductMethodInfo implements Serializable {

	@JsonProperty("productId")
	private String productId;
	@JsonProperty("methodCode")
	private String methodCode;

	public String getMethodCode() {
		return methodCode;
	}

	public String getProductId() {
		return productId;
	}

}
