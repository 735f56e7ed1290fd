/*
 * Keeps the user's GDPR consent choice as an int through SPUtil under SPConst.SP_GDPR_CONSENT and
 * turns it back into a GDPRConsentStatus. Only YES or NO is ever written. A missing or other
 * stored value resolves to UNKWON when the static useArea flag is on and to UNUSE otherwise.
 * useArea is shared by all instances: the two-argument constructor sets it for the whole process,
 * while the one-argument constructor leaves it as it is. isInfoUse, which ConsentUtil relies on,
 * treats YES and UNUSE as permission.
 */
package com.prilatec.sdk.userinfo.consent;

import android.content.Context;

import com.prilatec.sdk.defined.SPConst;
import com.prilatec.sdk.userinfo.SPUtil;

public class Consent {

    Context mContext;
    private static Boolean useArea = false;

    SPUtil spu;

    public Consent(Context con) {
        mContext = con;
        spu = new SPUtil(mContext);

    }

    /**
     * Changes useArea for every Consent, including ones already created.
     */
    public Consent(Context con, boolean use) {
        mContext = con;
        spu = new SPUtil(mContext);
        useArea = use;

    }


    private static Consent unityInstatnce(Context con) {
        Consent consent = new Consent(con);
        return consent;
    }

    private static Consent unityInstatnce(Context con,boolean flag) {
        Consent consent = new Consent(con,flag);
        return consent;
    }


    public void setGdprConsent(boolean is){

        int type ;
        if(is){
            type = GDPRConsentStatus.YES.getTypeNum();
        } else {
            type =GDPRConsentStatus.NO.getTypeNum();
        }
        spu.setData(SPConst.SP_GDPR_CONSENT,type);
    }

    public GDPRConsentStatus getGdprConsent(){

        int type;
        // With nothing stored, the default -1 is read. It matches neither YES (1) nor NO (0), so
        // the result then depends on useArea.
        type = spu.getData(SPConst.SP_GDPR_CONSENT, GDPRConsentStatus.UNKWON.getTypeNum());
        if(type == GDPRConsentStatus.YES.getTypeNum()){
            return GDPRConsentStatus.YES;
        }
        if(type == GDPRConsentStatus.NO.getTypeNum()){
            return GDPRConsentStatus.NO;
        }
        if(useArea){
            return GDPRConsentStatus.UNKWON;
        } else {
            return GDPRConsentStatus.UNUSE;
        }

    }

    /**
     * Uses the same mapping as getGdprConsent but returns the enum's int code, for example -2 when
     * nothing is stored and useArea is false.
     */
    private int getGdprConsentForUnity(){

        int type;
        type = spu.getData(SPConst.SP_GDPR_CONSENT, GDPRConsentStatus.UNKWON.getTypeNum());
        if(type == GDPRConsentStatus.YES.getTypeNum()){
            return GDPRConsentStatus.YES.getTypeNum();
        }
        if(type == GDPRConsentStatus.NO.getTypeNum()){
            return GDPRConsentStatus.NO.getTypeNum();
        }
        if(useArea){
            return GDPRConsentStatus.UNKWON.getTypeNum();
        } else {
            return GDPRConsentStatus.UNUSE.getTypeNum();
        }

    }

    public boolean isInfoUse(){
        GDPRConsentStatus status = getGdprConsent();
        // Example: with useArea false and no stored choice, status is UNUSE and this returns true.
        // With useArea true, status is UNKWON and this returns false.
        if(status== GDPRConsentStatus.YES || status== GDPRConsentStatus.UNUSE){
            return true;
        }else {
            return false;
        }
    }

    public String getPRIVACYURL(){
        return "http://adop.cc/policy/";
    }

    /**
     * These int codes are the values stored through SPUtil and returned by getGdprConsentForUnity.
     */
    public enum GDPRConsentStatus {
        YES(1),
        NO(0),
        UNKWON(-1),
        UNUSE(-2);

        private int typeNum;

        GDPRConsentStatus(int typeNum) {
            this.typeNum = typeNum;
        }

        public int getTypeNum() {
            return typeNum;
        }
    }

}
