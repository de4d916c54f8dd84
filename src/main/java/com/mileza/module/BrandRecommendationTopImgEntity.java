/*
 * Extends RecommendationTopImgEntity, inheriting the image, action, width and height of
 * BannerSizeEnty, and adds two plain strings for brandname and description.
 */
package com.mileza.module;

/**
 * 品牌推荐块的顶部图：在顶部图之外还有品牌名和描述
 */
public class BrandRecommendationTopImgEntity extends RecommendationTopImgEntity {
	private String brandname;
	private String description;

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
