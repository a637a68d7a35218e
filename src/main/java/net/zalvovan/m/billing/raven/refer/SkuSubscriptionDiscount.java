package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Introductory pricing phase of a subscription, copied from the first phase in the market product
 * details.
 */
public class SkuSubscriptionDiscount {
    public String displayAmount; //FormattedPrice | 화폐기호 + 금액 ex) ₩5,500 or $5.50
    public String amount; //FormattedPrice 변환 데이터 | 숫자/소수점/콤마 로 표시된 값 ex) 5,500 or 5.50
    public long amountMicros; //PriceAmountMicros | 1000000 마이크로는 통화의 한 단위입니다.
    /**
     * discountType and periodUnit must be set before toJsonObject, which reads their value fields.
     */
    public SkuSubscription.DiscountType discountType; //무료이면 0, 할인이면 1
    public String period; //할인기간 > PeriodUnit / PeriodCount ex) P3D or 3일
    public int periodCount; //위의 값에 따른 기간 소요 ex) 3
    public SkuSubscription.PeriodUnit periodUnit; //위의 값에 따른 기간 단위 ex) PeriodUnit.DAY
    public int priceCycles; //BillingCycleCount | 할인 횟수
    public String currencyCd; //PriceCurrencyCode
    public String currencySymbol; //PriceSymbol

    /**
     * Throws NullPointerException if discountType or periodUnit is null; other null fields are
     * simply left out of the JSON.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            //ProductDetails.PricingPhase 부분
            obj.put("AMOUNT", amount);
            obj.put("AMOUNT_MICROS", amountMicros);
            obj.put("DISP_AMOUNT", displayAmount);
            obj.put("DISCOUNT_TYPE", discountType.value);

            obj.put("PERIOD", period); //할인 기간
            obj.put("PERIOD_COUNT", periodCount);
            obj.put("PERIOD_UNIT", periodUnit.value);
            obj.put("PRICE_CYCLES", priceCycles); //할인 횟수

            obj.put("CURRENCY_CD", currencyCd);
            obj.put("CURRENCY_SYMBOL", currencySymbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
