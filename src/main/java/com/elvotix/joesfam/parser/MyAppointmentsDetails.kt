package com.elvotix.joesfam.parser

// Only used as a list element type; nothing builds or reads one.
class MyAppointmentsDetails
