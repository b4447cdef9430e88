/*
 * Empty serializable payment request body with no state of its own.
 */
package com.soltaren.bean;

import java.io.Serializable;

/**
 * The body of a payment request. It has no fields of its own; it is only serialised.
 */
public class PaymentRequest implements Serializable {
	private static final long serialVersionUID = 6180431951760276113L;

}
