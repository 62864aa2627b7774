package com.tortafen.account.model;

import java.util.ArrayList;

/** A car brand and its models, as CarBrandModelList returns them. */
public class CarModelServer {
    private final String mBrandName;
    private final ArrayList<String> mBrandModel;

    public CarModelServer(String brandName, ArrayList<String> brandModel) {
        mBrandName = brandName;
        mBrandModel = brandModel;
    }

    public String getBrandName() { return mBrandName; }

    public ArrayList<String> getBrandModel() { return mBrandModel; }
}
