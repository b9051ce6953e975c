package com.elvotix.bato.parser

// Only used as a list element type; nothing builds or reads one.
class ConsultedDoctorsDetails
