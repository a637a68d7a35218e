/*
 * Describes a subscription offer's billing period, target types and optional discount, built from
 * a product's Play Billing pricing phases and exported with toJsonObject. The constructors set the
 * target types, either PID by default or parsed from "PID", "WID" or "CID".
 * setSkuSubscriptionFromMarket must run with a non-empty list before toJsonObject, because
 * toJsonObject reads periodUnit.value. The last pricing phase gives the regular period. When there
 * is more than one phase, the first becomes a SkuSubscriptionDiscount; otherwise the discount
 * target is cleared to NONE.
 */
package net.zalvovan.m.billing.raven.refer;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuSubscription {
    //구매당 구독기간
    //String PERIOD : 인앱에 설정된 구독기간
    // - 예 Google Play 콘솔 > 인앱에 등록된 구독기간 : P1W -> 매주 자동갱신
    public String period;

    //부가정보 용
    //PERIOD_UNIT / PERIOD_COUNT
    public PeriodUnit periodUnit; //구매당 구독기간 seconds를 제외한 enum
    /**
     * Set to -1 when the period string is shorter than three characters or has no digits.
     */
    public int periodCount; //위의 값에 따른 기간 소요 기간

    //요청에서 추가
    //TARGET_TYPE
    public SubTargetType targetType;
    //TARGET_TYPE_STRING
    public String targetTypeString;


    //DISCOUNT_TARGET_TYPE
    public SubTargetType discountTargetType;
    //DISCOUNT_TARGET_TYPE_STRING
    public String discountTargetTypeString;

    //인앱에서 설정된 할인정찰용 정보 (ProductDetails.PricingPhases > PricingPhases 중 첫번째 요소)
    //DISCOUNT
    public SkuSubscriptionDiscount skuSubscriptionDiscount;

    public SkuSubscription() {
        targetType = SubTargetType.PLAYER_ID;
        targetTypeString = "PID";

        discountTargetType = SubTargetType.PLAYER_ID;
        discountTargetTypeString = "PID";
    }

    /**
     * A string other than exactly "PID", "WID" or "CID" maps to UNKNOWN, while the string itself
     * is kept as given.
     */
    public SkuSubscription(String targetTypeString, String discountTargetTypeString) {
        this.targetTypeString = targetTypeString;
        targetType = getSkuSubscriptionTargetType(targetTypeString);

        this.discountTargetTypeString = discountTargetTypeString;
        discountTargetType = getSkuSubscriptionTargetType(discountTargetTypeString);
    }

    /**
     * Only the first and last phases are read, so with three phases the middle one is ignored.
     * Example: phases [0-priced P3D, paid P1M] give period "P1M", periodCount 1 and periodUnit
     * MONTH. They also give a FREE_TRIAL discount with periodCount 3 and unit DAY.
     */
    public void setSkuSubscriptionFromMarket(List<ProductDetails.PricingPhase> pricingPhaseList) {
        if (pricingPhaseList.isEmpty()) return;

        //서브스크립션 관련 가격정보 파싱
        ProductDetails.PricingPhase lastPricingPhase = pricingPhaseList.get(pricingPhaseList.size() - 1); //리스트 중 마지막 요소 (최종 구매가격)
        period = lastPricingPhase.getBillingPeriod();
        periodCount = getPeriodCount(period);
        periodUnit = getPeriodUnit(period);

        //할인 등 옵션 활성화 여부
        if (pricingPhaseList.size() > 1) {
            //할인정보가 있다면
            ProductDetails.PricingPhase discountPricingPhase = pricingPhaseList.get(0);

            skuSubscriptionDiscount = new SkuSubscriptionDiscount();
            skuSubscriptionDiscount.displayAmount = discountPricingPhase.getFormattedPrice();
            // amount keeps the numeric text of the formatted price via Utility.getDigit, while
            // amountMicros holds the price in millionths of a currency unit.
            skuSubscriptionDiscount.amount = Utility.getDigit(discountPricingPhase.getFormattedPrice());
            skuSubscriptionDiscount.amountMicros = discountPricingPhase.getPriceAmountMicros();
            skuSubscriptionDiscount.period = discountPricingPhase.getBillingPeriod();
            skuSubscriptionDiscount.periodCount = getPeriodCount(skuSubscriptionDiscount.period);
            skuSubscriptionDiscount.periodUnit = getPeriodUnit(skuSubscriptionDiscount.period);
            skuSubscriptionDiscount.priceCycles = discountPricingPhase.getBillingCycleCount();
            skuSubscriptionDiscount.discountType = (discountPricingPhase.getPriceAmountMicros() == 0) ? SkuSubscription.DiscountType.FREE_TRIAL : SkuSubscription.DiscountType.DISCOUNT;
            skuSubscriptionDiscount.currencyCd = discountPricingPhase.getPriceCurrencyCode();
            skuSubscriptionDiscount.currencySymbol = getPriceSymbol(discountPricingPhase.getFormattedPrice(),
                                                                    discountPricingPhase.getPriceCurrencyCode(),
                                                                    skuSubscriptionDiscount.discountType);
        } else {
            // With a single phase there is no discount, so the discount target becomes NONE with a
            // null string, whatever the constructor set.
            discountTargetType = SkuSubscription.SubTargetType.NONE;
            discountTargetTypeString = null;
        }
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            //ProductDetails.PricingPhase 부분
            obj.put("PERIOD", period);
            obj.put("PERIOD_UNIT", periodUnit.value);
            obj.put("PERIOD_COUNT", periodCount);
            obj.put("TARGET_TYPE", targetType.value);
            obj.put("TARGET_TYPE_STRING", targetTypeString);
            obj.put("DISCOUNT_TARGET_TYPE", discountTargetType.value);
            obj.put("DISCOUNT_TARGET_TYPE_STRING", discountTargetTypeString);
            // DISCOUNT is present only when more than one pricing phase was given.
            if (skuSubscriptionDiscount != null) {
                obj.put("DISCOUNT", skuSubscriptionDiscount.toJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public enum SubTargetType {
        UNKNOWN(-1),
        NONE(0),
        PLAYER_ID(1),
        CHARACTER_ID(2),
        WORLD_ID(3);

        final int value;
        SubTargetType(int value) { this.value = value; }

        /**
         * The constants with the lowest and highest value, -1 and 3.
         */
        static public SubTargetType MIN = UNKNOWN;
        static public SubTargetType MAX = WORLD_ID;
    }

    //구매당 구독기간 seconds를 제외한 enum
    public enum PeriodUnit {
        MINUTE(0),
        HOUR(1),
        DAY(2),
        WEEK(3),
        MONTH(4),
        YEAR(5);

        final int value;
        PeriodUnit(int value) { this.value = value; }
    }

    public enum DiscountType {
        FREE_TRIAL(0),
        DISCOUNT(1);

        final int value;
        DiscountType(int value) { this.value = value; }
    }

    /**
     * Strips every non-digit and parses the rest, so "P1W" gives 1 and "P10D" gives 10. A string
     * with no digits fails the parse, which is logged, and -1 is returned.
     */
    private int getPeriodCount(String strPeriod) {
        int period = -1;

        //길이 비교
        //^[PT], [RFC5545] 활용, [ISO8601] 참고
        if (strPeriod == null || strPeriod.isEmpty() || strPeriod.length() < 3) {
            return period;
        }

        try {
            period = Integer.parseInt(strPeriod.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return period;
    }

    /**
     * Decides by the last character only: Y, M, W and D map to YEAR, MONTH, WEEK and DAY. Any
     * other character, or a string under three characters, gives MINUTE. For example, "P1W" ends
     * in W, which gives WEEK.
     */
    private PeriodUnit getPeriodUnit(String strPeriod) {
        PeriodUnit period = PeriodUnit.MINUTE;

        //길이 비교
        //^[PT], [RFC5545] 활용, [ISO8601] 참고
        if (strPeriod == null || strPeriod.isEmpty() || strPeriod.length() < 3) {
            return period;
        }

        char lastChar = strPeriod.charAt(strPeriod.length() - 1); //마지막 문자 가져오기

        if (Character.isAlphabetic(lastChar) == false) {
            return period;
        }

        String lastString = Character.toString(lastChar);
        switch (lastString) {
        case "Y":           //Y
            period = PeriodUnit.YEAR;
            break;
        case "M":           //M
            period = PeriodUnit.MONTH;
            break;
        case "W":           //W
            period = PeriodUnit.WEEK;
            break;
        case "D":           //D
            period = PeriodUnit.DAY;
            break;
        default:
            break;
        }
        return period;
    }

    //금액 문자열에서 숫자 앞이나 뒤의 통화 기호를 추출하여 반환
    private String getPriceSymbol(String strPrice, String currencyCd, DiscountType discountType) {
        //무료인 경우 - PriceSymbol 에 빈값 입력
        if (discountType == DiscountType.FREE_TRIAL) {
            // A free trial gets an empty symbol, whatever the price text holds.
            return "";
        }

        // The currency code is the fallback. It is replaced by the text before the first digit
        // when the price starts with a symbol, or by the text after the last digit when it starts
        // with a digit. For example, "₩5,500" gives "₩", and "5,50 €" gives " €" before
        // Utility.trimAdvanced.
        String szPriceSymbol = currencyCd;

        if (strPrice != null && strPrice.length() > 0) {
            strPrice = strPrice.trim();

            try {
                //앞이나 뒷쪽에서 숫자가 나오는 위치
                int customFirstNumberLocation = Utility.indexOfDigit(strPrice);            //문자 기준 숫자의 위치
                int customLastNumberLocation = Utility.indexOfLastDigit(strPrice);         //문자 기준 마지막 숫자의 위치

                if (customFirstNumberLocation > 0) {
                    //앞쪽의 통화표시 문자열들을 담아둠
                    szPriceSymbol = strPrice.substring(0, customFirstNumberLocation);
                } else if (customFirstNumberLocation == 0 && customLastNumberLocation > 0) {
                    // Steps from the last digit to the character after it; if that is the end of
                    // the string, there is no trailing symbol and the currency code stays.
                    customLastNumberLocation++;
                    if (customLastNumberLocation != strPrice.length()) {
                        //뒷쪽의 통화표시 문자열들을 담아둠
                        szPriceSymbol = strPrice.substring(customLastNumberLocation);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Utility.trimAdvanced(szPriceSymbol); //문자열 정리 후 반환
    }

    private SubTargetType getSkuSubscriptionTargetType(String strTargetType) {
        SubTargetType targetType = SubTargetType.UNKNOWN; //비정상 값

        // Matching is exact and case-sensitive, so "pid" maps to UNKNOWN.
        switch (strTargetType) {
        case "PID":
            targetType = SubTargetType.PLAYER_ID;
            break;
        case "WID":
            targetType = SubTargetType.WORLD_ID;
            break;
        case "CID":
            targetType = SubTargetType.CHARACTER_ID;
            break;
        }

        return targetType;
    }
}
