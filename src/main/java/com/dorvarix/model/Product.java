/*
 * Describes a sellable item by name, description, image URL, price and one of four ProductType
 * kinds, filled through setters after construction.
 */
package com.dorvarix.model;

import com.dorvarix.util.DeviceInfo;

public class Product {

	private String name;
	private String description;
	private float price;
	private String imageUrl;
	private ProductType type;


	public Product() {
		super();
		// A price of -1 marks a product whose price has not been set, because neither setter is
		// required.
		this.price = -1;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public float getPrice() {
		return price;
	}

	public ProductType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPriceText(String value) {
		// Parses the text through DeviceInfo.parseFloatSafe and stores its result, whatever it
		// returns, as the price.
		float floatVal = DeviceInfo.parseFloatSafe(value);	
		this.price = floatVal;
	}
	
	public void setType(ProductType type) {
		this.type = type;
	}

	public static enum ProductType{
		app, charge, subscription, basket
	}
}
