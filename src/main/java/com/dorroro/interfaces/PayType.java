package com.dorroro.interfaces;

/**
 * 支付类型
 *
 */
public interface PayType {
    /** 充值 */
    public static final int RECHARGE = 0x19;
    /** 支付 */
    public static final int PAY = 0x1A;
}
