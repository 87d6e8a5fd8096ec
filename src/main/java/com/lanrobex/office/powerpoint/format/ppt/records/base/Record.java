package com.lanrobex.office.powerpoint.format.ppt.records.base;

/**
 * A top-level record of the PowerPoint document stream, as held in the record store.
 */
public abstract class Record {
}
