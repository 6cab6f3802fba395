#!/bin/bash
# Run from the project root. Lists the files with OWN errors in the compile closure of the login and
# start chain (flex LoginAction, AppInitializer, the cbod servlets/filters/listener) plus any extra
# files given as arguments: fixing these is what brings login and the start chain into the build.
# Pass -v to print the errors too.
verbose=0; [ "$1" = "-v" ] && { verbose=1; shift; }
t=$(mktemp -d)
mvn -o -q dependency:build-classpath -Dmdep.outputFile=$t/cp.txt -Dmdep.includeScope=test >/dev/null 2>&1
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -implicit:class -sourcepath src/main/java:stubs/fileserver:stubs/jcom -d $t/cls -cp "$(cat $t/cp.txt)" \
  src/main/java/com/lormeria/cbod/flex/action/LoginAction.java src/main/java/com/lormeria/cbod/bootstrap/AppInitializer.java src/main/java/com/lormeria/cbod/servlet/*.java "$@" > $t/log 2>&1
[ $verbose = 1 ] && cat $t/log
echo "== closure files with own errors:"; grep -oE '^src/[^:]+\.java' $t/log | sort | uniq -c | sort -rn
rm -rf $t
