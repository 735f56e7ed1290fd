package com.prilatec.sdk.nativead;

public interface NativeListener {
    /**
     * 네이티브 광고 성공 콜백
     */
    void onSuccessAd();

    /**
     * 네이티브 광고 실패 콜백
     */
    void onFailedAd();

    /**
     * Called when the user clicks the native ad.
     */
    void onClickedAd();


    /**
     * 광고를 로딩은 성공하였으나, Inventory 에 더이상 광고가 없어 자사 광고가 나오는 경우
     */
    void onSuccessHouseAd();

}
