package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a product the store knows. */
public final class LGProductInfoModel {
    private final String productId;

    public LGProductInfoModel(String productId) {
        this.productId = productId;
    }

    public String productId() {
        return productId;
    }
}
