<%-- agent.proc.url, agent.error.url and agent.logout.url : the example of the api/ calls --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.peltetor.api.ApiUserService, com.peltetor.common.util.AddressUtil" %><%!
	private static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><html>
<body>
<h1>PassNi SSO agent</h1>
<% if (request.getParameter("errorCode") != null) { %>
<p id="errorCode">Error code: <%= esc(request.getParameter("errorCode")) %></p>
<% }
   String token = (String) session.getAttribute("pni_token");
   if (token != null) {
	   ApiUserService userService = new ApiUserService();
	   String code = userService.executeUserData(token, AddressUtil.getClientIp(request));
%>
<p id="user">User: <%= esc("".equals(code) ? userService.getUserData() : "error " + code) %></p>
<p><a href="AppService?pname=spLogout">Log out</a></p>
<% } else { %>
<p><a href="AppService?pname=spLogin">Log in</a></p>
<% } %>
</body>
</html>
