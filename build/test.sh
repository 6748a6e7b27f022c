#!/usr/bin/env bash
# Builds the app and runs the tests. Dependencies are resolved online first; the suite then runs
# offline inside a network namespace made here (loopback, plus a test-only subnet 10.77.0.0/24 on a
# veth pair whose far end, 10.77.0.7, sits in a second namespace as a peer device), so the LAN
# scan reaches no real network. Extra arguments go to Maven (e.g. -Dtest=HistoryTest).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:get -Dartifact=org.apache.maven.plugins:maven-surefire-plugin:3.2.5
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
exec unshare -n bash -c '
  ip link set lo up
  unshare -n sleep infinity & peer=$!
  sleep 0.3
  ip link add veth0 type veth peer name veth1 netns $peer
  ip addr add 10.77.0.5/24 dev veth0 && ip link set veth0 up
  nsenter -t $peer -n sh -c "ip link set lo up; ip addr add 10.77.0.7/24 dev veth1; ip link set veth1 up"
  mvn -o -B test "$@"; rc=$?
  kill $peer; exit $rc' bash "$@"
