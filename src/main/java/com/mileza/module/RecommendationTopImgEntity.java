package com.mileza.module;

/**
 * 推荐块的顶部图（及单品块的轮播图），字段与BannerSizeEnty相同：image、action、width、height
 */
public class RecommendationTopImgEntity extends BannerSizeEnty {
}
