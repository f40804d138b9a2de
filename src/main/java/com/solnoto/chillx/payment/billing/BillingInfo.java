/*
 * A data holder with public mutable fields and no behaviour. Price amount and currency are held as
 * strings and the two status values as ints, and nothing here checks or converts them.
 */
package com.solnoto.chillx.payment.billing;

import java.io.Serializable;

/**
 * The outcome of a carrier payment as the payment service reports it: status code and text,
 * whether it was billed, the amount and currency, and the payment, service and user it was for.
 */
public class BillingInfo implements Serializable {
    public int statusCode;
    public int billingStatus;
    public String statusText;
    public boolean billed;
    public String paymentCode;
    public String priceAmount;
    public String priceCurrency;
    public String serviceId;
    public String userId;
}
