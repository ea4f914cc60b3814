package brivitia.salesordersetcompare

import com.google.gson.reflect.TypeToken
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

// Type token used to deep-copy a CmdGrp3Model.Response through Gson
class CmdGrp3ResponseType : TypeToken<CmdGrp3Model.Response>()
