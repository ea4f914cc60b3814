package brivitia.receive.singleton

import brivitia.receiveapi.CmdGrp3Model

class ReceiveLogic {

    fun updateProductRcv(oldData:ReceiveSingleton.ReceiveRcvProd?,
                         newData : CmdGrp3Model.Response.TRcvProd?,
                         newDataLot : CmdGrp3Model.Response.TRcvProdLot?
    ){
        //상품 리스트를 순회하여 일치하는 상품을 찾고 입력 파라미터에 따라 적절하게 데이터를 교체
        val listProd = ReceiveSingleton.instance?.currentPageData?.rcvProd?.filter {
            // A row matches only when all five keys equal oldData's.
            it?.tRcvProd?.prodId == oldData?.tRcvProd?.prodId
                    && it?.tRcvProd?.uomId == oldData?.tRcvProd?.uomId
                    && it?.tRcvProd?.assortId == oldData?.tRcvProd?.assortId
                    && it?.tRcvProd?.locationId == oldData?.tRcvProd?.locationId
                    && it?.tRcvProd?.palletId == oldData?.tRcvProd?.palletId
        }

        if(listProd.isNullOrEmpty()){
            return
        }

        if(listProd.size == 1){
            // Removing and re-inserting at jobIdx keeps the row's position in the page list.
            val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProd[0])
            ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProd[0])

            val listLot = ArrayList<CmdGrp3Model.Response.TRcvProdLot>()
            // The lots are copied out first because the row's own list is cleared before this copy
            // is assigned back.
            listProd[0]?.tRcvProdLot?.toCollection(listLot)
            // The new product data inherits rcvItem from the row it replaces.
            newData?.apply { this.rcvItem = listProd[0]?.tRcvProd?.rcvItem }
            listProd[0]?.tRcvProd = newData

            if(newDataLot != null){
                //배열에 새 데이터를 추가하기 전 이미 배열을 돌려서 Lot 리비전으로 들어온 데이터가 기존 데이터들 중에 있는지 한번 찾아서 제거
                if(listLot.map { it?.prodLotId }.contains(newDataLot.prodLotId)) {
                    newDataLot.rcvItem =  newData?.rcvItem
                    val findData = listLot.first{ it?.prodLotId == newDataLot.prodLotId  }
                    listLot.remove(findData)
                }

                listLot.add(newDataLot)
                listProd[0]?.tRcvProdLot?.clear()
                listProd[0]?.tRcvProdLot = listLot
            }

            var sumTotal : Double? = null
            // When the row has any lots, rcvQty becomes their sum, with a null lot quantity
            // counting as 0. For example, lots of 2.0, null and 3.5 give 5.5. Otherwise newData's
            // rcvQty is kept.
            if((listProd[0]?.tRcvProdLot?.size ?: 0) > 0 ){
                listProd[0]?.tRcvProd?.apply {
                    if(listProd[0]?.tRcvProdLot == null)
                        this.rcvQty = sumTotal
                    else {
                        sumTotal = 0.0
                        listProd[0]?.tRcvProdLot?.forEach { sumTotal = sumTotal!! + (it?.rcvQty ?: 0.0) }
                        this.rcvQty = sumTotal
                    }
                }
            }

            ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!,listProd[0])

        } else {

            if (newDataLot != null) {

                // With several matches, a lot update goes to the first row that already has lots.
                // The !! throws when none has.
                val listProdLot = listProd.find { (it?.tRcvProdLot?.size ?: 0) > 0 }!!

                // copy of the lot list, since the product's own list is cleared below
                val dataIdx = listProdLot.tRcvProdLot?.let { ArrayList(it) }
                val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProdLot)
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProdLot)
                newData?.apply { this.rcvItem = listProdLot.tRcvProd?.rcvItem }
                listProdLot.tRcvProd = newData

                if (dataIdx != null && !dataIdx.map { it?.prodLotId }.contains(newDataLot.prodLotId)) {
                    newDataLot.rcvItem = newData?.rcvItem
                    dataIdx.add(newDataLot)
                } else {
                    dataIdx?.add(newDataLot)
                }
                listProdLot.tRcvProdLot?.clear()
                listProdLot.tRcvProdLot = dataIdx

                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!, listProdLot)

            } else {
                // A non-lot update goes to the first matching row without lots. The !! throws when
                // every row has some.
                val listProdLot = listProd.find { (it?.tRcvProdLot?.size ?: 0) == 0 }!!

                val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProdLot)
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProdLot)
                newData?.apply { this.rcvItem = listProdLot.tRcvProd?.rcvItem }
                listProdLot.tRcvProd = newData

                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!, listProdLot)
            }

        }

    }

}
