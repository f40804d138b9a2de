package com.solnoto.chillx.payment.fortumo;

import java.io.Serializable;

/**
 * A product of the carrier payment service, priced in the price map of the carrier payment
 * screen; a price without one cannot be paid that way.
 */
public class FortumoProduct implements Serializable {
}
