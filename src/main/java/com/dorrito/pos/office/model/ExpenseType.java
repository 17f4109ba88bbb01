package com.dorrito.pos.office.model;

import com.dorrito.pos.office.pos.model.PosExpenseType;

/**
 * Office expense type: the same entry as the conductor's {@link PosExpenseType} (id and title).
 */
public class ExpenseType extends PosExpenseType {
}
