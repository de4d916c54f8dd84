/*
 * Callback through which AddCartTools sends the actual add-to-cart request.
 */
package com.mileza.fragment;

public interface BeforeAddToCartInterface {
    /**
     * <p>addToCartBefore检查无需提示或切换模式后需要加入时调用。此方法为真正加入购物车请求</p>
     */
    void doAddToCart();
}
