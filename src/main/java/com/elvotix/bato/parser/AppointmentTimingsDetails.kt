/*
 * An immutable id and title pair, both fixed at construction.
 */
package com.elvotix.bato.parser

class AppointmentTimingsDetails(val id: String, val title: String)
