/*
 * Carries the settings passed to media initialization as one immutable value. Because it is a data
 * class, equals, hashCode and copy are generated over every constructor property.
 */
package app.captions

import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI

data class MediaInitParams(val sid: String, val deviceType: String, val carrier: String, val product: String
                           , val appVersion: String, val supportedMediaTypes: List<SupportedMediaType>, val coreApi: CoreAPI
                           , val cellCap: String, val profileId: String, val appId: String, val antId: String
                           , val inHomeStatus: String, val enableDrm: Boolean, val lmServer: String, val rmServer: String
                           , val enableLog: Boolean, val vevoPlayerUrl: String, val vevoPartnerKey: String, val vevoSiteSection: String
                           , val widevineClientProxyHost: String
                           , val deviceId: String, val appName: String, val userAgent: String, val deviceMake: String
                           , val deviceModel: String, val vdalGov: String, val appVer: String, val network: String
                           , val sst: String) {

    /**
     * Builds a one-line description that lists every property in declaration order under its own
     * label, such as SID, ProfileID or EnableDRM, instead of the Kotlin property names that the
     * generated toString would use. supportedMediaTypes prints through the list's toString, and
     * coreApi prints through CoreAPI's own toString. appVersion and appVer are separate fields and
     * print as AppVersion and AppVer.
     */
    override fun toString(): String {
        return StringBuilder("MediaInitParams(SID=").append(sid).append(", DeviceType=")
                .append(deviceType).append(", Carrier=").append(carrier).append(", Product=").append(product).append(", AppVersion=")
                .append(appVersion).append(", SupportedMediaTypes=").append(supportedMediaTypes).append(", CoreAPI=")
                .append(coreApi).append(", CellCap=").append(cellCap).append(", ProfileID=").append(profileId).append(", AppID=")
                .append(appId).append(", AntID=").append(antId).append(", InHomeStatus=").append(inHomeStatus).append(", EnableDRM=")
                .append(enableDrm).append(", LMServer=").append(lmServer).append(", RMServer=").append(rmServer).append(", EnableLog=")
                .append(enableLog).append(", VevoPlayerUrl=").append(vevoPlayerUrl).append(", VevoPartnerKey=").append(vevoPartnerKey)
                .append(", VevoSiteSection=").append(vevoSiteSection).append(", WidevineClientProxyHost=").append(widevineClientProxyHost)
                .append(", DeviceId=").append(deviceId).append(", AppName=").append(appName).append(", UserAgent=").append(userAgent)
                .append(", DeviceMake=").append(deviceMake).append(", DeviceModel=").append(deviceModel).append(", VdalGov=").append(vdalGov)
                .append(", AppVer=").append(appVer).append(", Network=").append(network).append(", Sst=").append(sst).append(")").toString()
    }
}
