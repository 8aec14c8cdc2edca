/*
 * Holds the app user's identity and targeting fields as the ad SDK sees them. Builder fills one
 * fresh instance, and afterwards only the user id changes, through setUserid. SdkLoaderAd reads
 * the user id and product into the common query parameters of each backend call.
 */
package com.meltezo.adsdkgroup.hit;

/**
 * The app user as the ad SDK knows it; built once with Builder, the user id updated on login.
 */
public class UserProperty {
    private String appid;
    private String oaid;
    /**
     * Stays 0 when the Builder never sets it, and then goes out as userId=0 in every backend
     * query.
     */
    private long userid;
    private String activeChannel;
    private boolean anonymous;
    private boolean filterRegion;
    private String vestPackge;
    private String product;
    private Double[] location;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    /**
     * Sent as the product query parameter; a null product is sent as an empty value.
     */
    public String getProduct() {
        return product;
    }

    public String getOaid() {
        return oaid;
    }

    public static class Builder {
        private final UserProperty property = new UserProperty();

        public Builder setAppid(String appid) {
            property.appid = appid;
            return this;
        }

        public Builder setOaid(String oaid) {
            property.oaid = oaid;
            return this;
        }

        public Builder setUserid(long userid) {
            property.userid = userid;
            return this;
        }

        public Builder setActiveChannel(String activeChannel) {
            property.activeChannel = activeChannel;
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            property.anonymous = anonymous;
            return this;
        }

        public Builder setFilterRegion(boolean filterRegion) {
            property.filterRegion = filterRegion;
            return this;
        }

        public Builder setVestPackge(String vestPackge) {
            property.vestPackge = vestPackge;
            return this;
        }

        public Builder setProduct(String product) {
            property.product = product;
            return this;
        }

        public Builder setLocation(Double[] location) {
            property.location = location;
            return this;
        }

        /**
         * Returns the instance it filled, so a Builder setter called after build also changes the
         * built user.
         */
        public UserProperty build() {
            return property;
        }
    }
}
