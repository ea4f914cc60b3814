/*
 * Plain holder for one banner: an optional id and an image url.
 */
package brivitia.common.widget.bannerslider

class BannerSliderModel {
    var id : Int? = null
    var url : String? = null
}
