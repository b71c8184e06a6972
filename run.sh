#!/usr/bin/env bash
# Builds the agent, has the SSO server stand-in register a fresh install in target/install, starts the
# stand-in (SSO_PORT, default 9080) and then the agent's web app in Jetty 9.4 (AGENT_PORT, default 8080,
# context /agent). Ctrl-C stops Jetty (the agent sends its stop log), then the stand-in.
set -e
cd "$(dirname "$0")"
SSO_PORT=${SSO_PORT:-9080}
AGENT_PORT=${AGENT_PORT:-8080}
JETTY=9.4.58.v20250814

mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
[ -f target/jetty-runner-$JETTY.jar ] || mvn -q -B dependency:copy -Dartifact=org.eclipse.jetty:jetty-runner:$JETTY -DoutputDirectory=target

rm -rf target/install
mkdir -p target/install
cp -r target/passni-sso-agent-1.0.0 target/install/webapp

setsid java -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.peltetor.stub.sso.SsoServer \
	target/install "$SSO_PORT" "$AGENT_PORT" > target/install/sso.log 2>&1 &
SSO_PID=$!
trap 'kill $SSO_PID 2>/dev/null' EXIT
until grep -qs "ready" target/install/sso.log; do
	kill -0 $SSO_PID 2>/dev/null || { cat target/install/sso.log; exit 1; }
	sleep 0.5
done
tail -f target/install/sso.log &
TAIL_PID=$!
trap 'kill $TAIL_PID $SSO_PID 2>/dev/null' EXIT

echo "Agent: http://127.0.0.1:$AGENT_PORT/agent/ (log in as user01 / pass01); agent log: target/install/logs"
java -jar target/jetty-runner-$JETTY.jar --host 127.0.0.1 --port "$AGENT_PORT" --path /agent target/install/webapp || true
sleep 1
