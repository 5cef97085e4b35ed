#!/bin/bash
# Runs the stand-in of stubs/CloudStandIn.java in a network namespace of its own, so it can bind
# UDP 25000 and 48899 beside an app on this machine. As root:
#   stubs/testhost.sh up     namespace fractalia-test, veth pair: this side 10.77.0.1/24 (ftest0),
#                            the test host 10.77.0.2/24 (ftest1); waits until 10.77.0.2:5580 answers
#   stubs/testhost.sh down   stops the stand-in, removes namespace and veth
#   stubs/testhost.sh run CMD...   up, CMD, down (also when CMD fails); exits with CMD's status
# Run the app with -Dfractalia.host=10.77.0.2. Log: $LOG (default /tmp/fractalia-standin.log).
set -u
NS=fractalia-test
HOST_IF=ftest0
NS_IF=ftest1
HOST_IP=10.77.0.1
NS_IP=10.77.0.2
DIR="$(cd "$(dirname "$0")" && pwd)"
LOG=${LOG:-/tmp/fractalia-standin.log}
PIDFILE=/tmp/fractalia-standin.pid

# Stops one process by id: TERM, then KILL after 5 s.
stop_pid() {
	kill "$1" 2>/dev/null || return 0
	for _ in $(seq 1 50); do
		kill -0 "$1" 2>/dev/null || return 0
		sleep 0.1
	done
	kill -9 "$1" 2>/dev/null
}

down() {
	if [ -f "$PIDFILE" ]; then
		stop_pid "$(cat "$PIDFILE")"
		rm -f "$PIDFILE"
	fi
	# Anything still running inside the namespace was started by this script.
	if ip netns list | grep -qw "$NS"; then
		for pid in $(ip netns pids "$NS" 2>/dev/null); do
			stop_pid "$pid"
		done
		ip netns del "$NS"
	fi
	ip link del "$HOST_IF" 2>/dev/null
	return 0
}

up() {
	down
	ip netns add "$NS" || exit 1
	ip link add "$HOST_IF" type veth peer name "$NS_IF" || { down; exit 1; }
	ip link set "$NS_IF" netns "$NS"
	ip addr add "$HOST_IP/24" dev "$HOST_IF"
	ip link set "$HOST_IF" up
	ip netns exec "$NS" ip addr add "$NS_IP/24" dev "$NS_IF"
	ip netns exec "$NS" ip link set "$NS_IF" up
	ip netns exec "$NS" ip link set lo up
	# The test host's address must be reached through the veth pair, never through the default route.
	if ! ip route get "$NS_IP" | grep -qw "$HOST_IF"; then
		echo "no route to $NS_IP through $HOST_IF" >&2
		down
		exit 1
	fi
	ip netns exec "$NS" java "$DIR/CloudStandIn.java" >"$LOG" 2>&1 &
	echo $! >"$PIDFILE"
	for _ in $(seq 1 120); do
		if timeout 1 bash -c "echo >/dev/tcp/$NS_IP/5580" 2>/dev/null; then
			echo "stand-in up at $NS_IP (log $LOG)"
			return 0
		fi
		if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
			break
		fi
		sleep 0.5
	done
	echo "stand-in did not answer on $NS_IP:5580; log $LOG:" >&2
	tail -20 "$LOG" >&2
	down
	exit 1
}

case "${1:-}" in
up) up ;;
down) down ;;
run)
	shift
	up
	"$@"
	rc=$?
	down
	exit $rc
	;;
*) echo "usage: $0 up|down|run CMD..." >&2; exit 2 ;;
esac
