#!/usr/bin/env bash
# Brings up what the sender needs on this machine, then builds it:
#   MariaDB and Redis (Debian's packages, installed where absent), the schema, and the
#   stand-in for the other platform services (stubs/PlatformStub.java, port 8090).
# ./run.sh test    builds both modules and runs every test
# ./run.sh start   builds and starts the service on port 8080
set -euo pipefail
cd "$(dirname "$0")"

install_if_absent() {
	command -v "$1" >/dev/null 2>&1 && return
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "$2" >/dev/null
}
wait_for() {
	for _ in $(seq 60); do eval "$1" >/dev/null 2>&1 && return; sleep 1; done
	echo "not up: $1" >&2; exit 1
}

install_if_absent mariadbd mariadb-server
install_if_absent redis-server redis-server

mariadb-admin ping >/dev/null 2>&1 || service mariadb start >/dev/null
wait_for "mariadb-admin ping"
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes >/dev/null
wait_for "redis-cli ping"

mariadb -e "CREATE DATABASE IF NOT EXISTS melvavik;
	CREATE USER IF NOT EXISTS 'melvavik'@'localhost' IDENTIFIED BY 'melvavik';
	GRANT ALL ON melvavik.* TO 'melvavik'@'localhost';"
mariadb melvavik < sender/src/main/resources/schema.sql

curl -s localhost:8090/ >/dev/null || (nohup java stubs/PlatformStub.java >/tmp/platform-stub.log 2>&1 &)
wait_for "curl -sf localhost:8090/"

case "${1:-test}" in
	test) mvn -B test ;;
	start) mvn -B -q install -DskipTests && exec java -jar sender/target/sender-1.0.0.jar ;;
	*) echo "usage: ./run.sh test|start" >&2; exit 2 ;;
esac
