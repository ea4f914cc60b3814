package brivitia.pos.shopinvoiceday
