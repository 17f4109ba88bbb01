package com.dorrito.pos.office.pos.model;

import com.dorrito.pos.office.model.SaleReport;

/**
 * One ticket in the conductor's sale report: the same entry as the office's {@link SaleReport}.
 */
public class PosSaleReport extends SaleReport {
}
