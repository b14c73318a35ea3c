package com.callatia.b2b_demo.Util;

import com.callatia.b2b_demo.model.AddressLine;

/**
 * The amounts of one checkout (cart total, promo discount, delivery charge) and the net payable
 * they give, with the delivery details of the order. Each change of the net payable is passed to
 * the registered listener (the payment option list), so its rows use the current amount.
 */
public class AmountSource {

    /** Told the new net payable each time it changes. */
    public interface OnAmountChangedListener {
        void onAmountChanged(Double value);
    }

    private final AddressLine addressLine;
    /**
     * The amounts must stay non-null. updateNetPayable unboxes all three, so setting null throws
     * NullPointerException there.
     */
    private Double total = 0.0;
    private Double discount = 0.0;
    private Double deliveryCharge = 0.0;
    private Double netPayable = 0.0;
    private OnAmountChangedListener listener;

    public AmountSource(AddressLine addressLine) {
        this.addressLine = addressLine;
    }

    /** Delivery type, date, day and time slot of the order. */
    public AddressLine getAddressLine() {
        return addressLine;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
        updateNetPayable();
    }

    public Double getDiscountAmount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
        updateNetPayable();
    }

    public Double getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(Double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
        updateNetPayable();
    }

    /** Total plus delivery charge less discount, or the amount set by setNetPayable. */
    public Double getNetPayable() {
        return netPayable;
    }

    /** Sets the net payable as given (a retried payment knows only that). */
    public void setNetPayable(Double netPayable) {
        // The next setTotal, setDiscount or setDeliveryCharge replaces this value with the
        // computed one.
        this.netPayable = netPayable;
        notifyListener();
    }

    public void setOnAmountChangedListener(OnAmountChangedListener listener) {
        // The listener is not told the current amount on registration, only on the next change.
        this.listener = listener;
    }

    private void updateNetPayable() {
        // For example, a total of 500, a delivery charge of 40 and a discount of 50 give 490. The
        // listener is then called synchronously, inside the setter.
        netPayable = total + deliveryCharge - discount;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAmountChanged(netPayable);
        }
    }
}
