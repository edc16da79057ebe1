package com.h5g.high5casino;

// Compiler inserted synthetic utility class for optional Java language features
public final class PurchaseManager$$ExternalSyntheticBackport0 {
}
