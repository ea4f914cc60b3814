package brivitia.pos.dialog
