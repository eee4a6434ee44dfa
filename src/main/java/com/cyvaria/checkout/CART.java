/*
 * A single lazily created instance carries checkout state between screens: callers store the cart
 * and its available payment methods, and record the chosen method as an index into that list.
 */
package com.cyvaria.checkout;

import com.cyvaria.model.Cart;
import com.cyvaria.model.PaymentMethodModel;

import java.util.ArrayList;

/**
 * Process-wide holder for the current cart, its payment methods and the chosen method, reached
 * through getInstance.
 */
public class CART {

	private Cart cart;
	private ArrayList<PaymentMethodModel> payment_methods;
	/**
	 * Index into payment_methods; the default 0 picks the first method. The setter accepts any int
	 * without checking it against the list.
	 */
	private int selected_payment_method = 0;
	
	public ArrayList<PaymentMethodModel> getPayment_methods() {
		return payment_methods;
	}
	public void setPayment_methods(ArrayList<PaymentMethodModel> payment_methods) {
		this.payment_methods = payment_methods;
	}
	public int getSelected_payment_method() {
		return selected_payment_method;
	}
	public void setSelected_payment_method(int selected_payment_method) {
		this.selected_payment_method = selected_payment_method;
	}
	public Cart getCart() {
		return cart;
	}
	public void setCart(Cart cart) {
		this.cart = cart;
	}

	static CART instance;

	public CART() {
	}
	
	/**
	 * The instance is created on the first call and shared by every later caller. The public
	 * constructor can still create separate instances.
	 */
	public static CART getInstance() {
		if (instance == null) {
			instance = new CART();
		}

		return instance;
	}
	

}
