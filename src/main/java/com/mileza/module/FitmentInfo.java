package com.mileza.module;

import java.util.List;

/**
 * Wraps a list of ShopFitment; the setter stores and the getter returns the same list reference.
 */
public class FitmentInfo {
	List<ShopFitment> decorates;

	public List<ShopFitment> getDecorates() {
		return decorates;
	}

	public void setDecorates(List<ShopFitment> decorates) {
		this.decorates = decorates;
	}

}
