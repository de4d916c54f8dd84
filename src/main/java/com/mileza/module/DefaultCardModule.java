package com.mileza.module;

/**
 * 提现页的默认银行卡，与银行卡列表的BankItem是同一种卡信息
 */
public class DefaultCardModule extends BankItem {
}
