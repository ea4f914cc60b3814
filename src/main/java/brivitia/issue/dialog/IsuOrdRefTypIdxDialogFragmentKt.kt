package brivitia.issue.dialog
