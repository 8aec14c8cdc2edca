package com.meltezo.adsdkgroup.api;

import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.AdEntity;

/**
 * Answer of ad3rd: the API ad, or null when there is none.
 */
public class VmAd3rd extends BaseResponse {
    public AdEntity.AdExt result;
}
