package brivitia.master.product2.lookupfilter
