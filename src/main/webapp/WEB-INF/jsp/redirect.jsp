<%-- agent.redirect.url : posts the dataMap entries to actionUrl (the SSO server) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %><%!
	private static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><html>
<body onload="document.forms[0].submit()">
<form method="post" action="<%= esc(request.getAttribute("actionUrl")) %>">
<% for (Map.Entry<?, ?> e : ((Map<?, ?>) request.getAttribute("dataMap")).entrySet()) { %>
<input type="hidden" name="<%= esc(e.getKey()) %>" value="<%= esc(e.getValue()) %>">
<% } %>
<noscript><input type="submit" value="Continue"></noscript>
</form>
</body>
</html>
