/*
 * An immutable id and item name pair, set at construction.
 */
package com.elvotix.bato.parser

class SelectItemDetails(val id: String, val itemName: String)
