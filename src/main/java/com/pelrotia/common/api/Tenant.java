/*
 * Holds a serializable tenant record with XMPP host and port, service host, set type and its
 * roles. The fixed serialVersionUID keeps serialized forms matching across builds as long as the
 * fields stay compatible.
 */
package com.pelrotia.common.api;

import java.io.Serializable;
import java.util.List;

public class Tenant extends AbsApiData  implements Serializable{
	private static final long serialVersionUID = 3761418655408788878L;
	
	public String tenant_id;
	public String tenant_name;
	public String logo;
	public int xmpp_port;
	public String xmpp_host;
	public String service_host;
	public String set_type;
	public List<Role> roles;
	
}
