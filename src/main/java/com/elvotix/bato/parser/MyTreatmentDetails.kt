/*
 * An id and title, both read-only strings set at construction.
 */
package com.elvotix.bato.parser

class MyTreatmentDetails(val id: String, val title: String)
