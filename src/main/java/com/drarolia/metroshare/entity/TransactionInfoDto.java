package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class TransactionInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private static TransactionInfoDto transactionInfoDto;

	public static TransactionInfoDto getTransactionInfoDto() {
		return transactionInfoDto;
	}

	public static void setTransactionInfoDto(TransactionInfoDto transactionInfoDto) {
		TransactionInfoDto.transactionInfoDto = transactionInfoDto;
	}
}
