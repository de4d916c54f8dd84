package com.mileza.module;

/**
 * 晒单详情页里的评论，与评论列表页的FindGoodComment是同一种评论（同一接口模块，commenttype为1）
 */
public class ShareOrderCommentItem extends FindGoodComment {
}
